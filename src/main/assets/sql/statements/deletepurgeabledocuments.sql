delete from document where isonline=?
	and document_id not in (select document_id from booking where state<>?)
	and client_id=?
	and document_id not in (select document_id from signature where uploaded=?)
