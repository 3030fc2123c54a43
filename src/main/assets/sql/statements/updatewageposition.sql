update wageposition set wagegroup=?,description=? where wagename=? and position_id=? and client_id=?
