update wage set groupname=?,description=?,isonline=? where name=? and client_id=?
