select global_id from global where key=? and client_id=?
