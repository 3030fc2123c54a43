select position_id from position where uniquenumber=? and document_id=? and client_id=?
