select material_id from material where number=? and client_id=?
