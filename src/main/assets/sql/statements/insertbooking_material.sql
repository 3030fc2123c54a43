insert into booking_material (booking_id,material_id,quantity,client_id) values (?,?,?,?)
