update position set orderno=?,identnumber=?,text=?,quantityunit=?,searchname=? where uniquenumber=? and document_id=? and parent_id=? and client_id=?
