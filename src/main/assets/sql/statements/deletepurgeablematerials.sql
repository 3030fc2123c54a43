delete from material where isonline=?
	and singleuse=?
	and client_id=?
	and (select count(*) from booking_material b where b.material_id=material.material_id)=cast(? as integer)
