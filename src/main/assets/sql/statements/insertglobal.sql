insert into global (key,value,client_id) values (?,?,?)
