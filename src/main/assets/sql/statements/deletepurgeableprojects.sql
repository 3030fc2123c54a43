delete from project where isonline=?
	and project_id not in (select project_id from booking where state<>?)
	and client_id=?
	and project_id not in (select b.project_id from booking b join booking_photo p on p.booking_id=b.booking_id where p.uploaded=?)
