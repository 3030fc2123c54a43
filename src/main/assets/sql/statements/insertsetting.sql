insert into setting (key,caption,optional,manual,defaultvalue,client_id,additionaloptions) values (?,?,?,?,?,?,?)
