update global set value=? where key=? and client_id=?
