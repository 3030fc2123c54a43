select wage_id from wage where name=? and client_id=?
