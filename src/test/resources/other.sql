insert into t_user values (9, 'zed', 40, 1, null);
