create table t_user (id bigint primary key, user_name varchar(50), age int, status int, remark varchar(200));
create table role (id bigint primary key, role_name varchar(50), owner_id bigint, label varchar(50));
