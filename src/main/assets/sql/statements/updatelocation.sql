update location set uploaded=? where location_id=?
