update material set number=?,description=?,quantityunit=?,singleuse=?,isonline=?,internalquantityunit=? where ean=? and client_id=?
