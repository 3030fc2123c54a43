select materialposition_id from materialposition where materialnumber=? and position_id=? and client_id=?
