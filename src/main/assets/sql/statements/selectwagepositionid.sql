select wageposition_id from wageposition where wagename=? and position_id=? and client_id=?
