update materialposition set ean=?,description=? where materialnumber=? and position_id=? and client_id=?
