select global_id,key,value from global where key=? and client_id=?
