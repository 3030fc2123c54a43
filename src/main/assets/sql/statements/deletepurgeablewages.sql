delete from wage where isonline=?
	and wage_id not in (select wage_id from booking where state<>?)
	and client_id=?
	and wage_id not in (select b.wage_id from booking b join booking_photo p on p.booking_id=b.booking_id where p.uploaded=?)
