select client_id from client where client=?
