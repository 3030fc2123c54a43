update signature set document_id=?,uuid=?,filepath=?,uploaded=?,textaddition=?,bookingsummaryfilepath=?,datetime=? where signature_id=?
