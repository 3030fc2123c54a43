insert into booking_employee (booking_id,employee_id,client_id) values (?,?,?)
