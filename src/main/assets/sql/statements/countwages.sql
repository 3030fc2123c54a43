select count(*) from wage where client_id=? and isonline=1
