select signature_id,document_id,uuid,filepath,uploaded,textaddition,bookingsummaryfilepath,datetime from signature
	where uploaded=?
	and filepath<>?
	and signature_id in (select signature_id from booking where state=?)
	and signature_id not in (select signature_id from booking where state=? or state=?)
