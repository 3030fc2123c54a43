insert into phase (project_id,number,description,client_id,officeuniquenumber) values (?,?,?,?,?)
