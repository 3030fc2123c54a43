insert into wageposition (position_id,wagename,wagegroup,description,client_id) values (?,?,?,?,?)
