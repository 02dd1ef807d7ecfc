create table t_user (id bigint primary key, user_name varchar(50), age int);
create table t_role (id bigint primary key, role_name varchar(50), user_id bigint);
insert into t_user values (1, 'alice', 30), (2, 'alan', 41), (3, 'bob', 25);
insert into t_role values (1, 'admin', 1), (2, 'editor', 1), (3, 'viewer', 2);
