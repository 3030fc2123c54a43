select document_id from document where documentnumber=? and documenttype=? and client_id=?
