insert into t_user values (1, 'alice', 30, 1, 'likes tea'), (2, 'bob', 25, 0, 'bob note'), (3, 'carol', 35, 1, null);
insert into role values (1, 'admin', 1, 'A'), (2, 'editor', 1, 'E'), (3, 'viewer', 2, 'V');
