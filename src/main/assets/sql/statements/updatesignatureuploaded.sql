update signature set uploaded=? where signature_id=?
