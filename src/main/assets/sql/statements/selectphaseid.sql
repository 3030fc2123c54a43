select phase_id from phase where number=? and project_id=? and client_id=?
