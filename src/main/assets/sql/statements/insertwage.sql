insert into wage (name,groupname,description,client_id,isonline) values (?,?,?,?,?)
