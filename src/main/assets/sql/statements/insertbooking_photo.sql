insert into booking_photo (booking_id,filename,description,uuid,client_id,uploaded) values (?,?,?,?,?,?)
