update material set ean=?,description=?,quantityunit=?,singleuse=?,isonline=?,internalquantityunit=? where number=? and client_id=?
