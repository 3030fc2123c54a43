insert into signature (document_id,uuid,filepath,uploaded,textaddition,bookingsummaryfilepath,datetime) values (?,?,?,?,?,?,?)
