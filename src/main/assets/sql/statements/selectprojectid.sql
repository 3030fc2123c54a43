select project_id from project where number=? and client_id=?
