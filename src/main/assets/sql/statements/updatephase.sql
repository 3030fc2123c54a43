update phase set description=?,officeuniquenumber=? where number=? and project_id=? and client_id=?
