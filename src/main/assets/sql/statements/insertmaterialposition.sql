insert into materialposition (position_id,materialnumber,ean,description,client_id) values (?,?,?,?,?)
