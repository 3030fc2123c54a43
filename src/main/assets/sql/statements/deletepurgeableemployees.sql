delete from employee where isonline=?
	and client_id=?
	and (select count(*) from booking_employee b where b.employee_id=employee.employee_id)=cast(? as integer)
