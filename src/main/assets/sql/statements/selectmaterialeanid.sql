select material_id from material where ean=? and client_id=?
