select b.booking_id,b.timebegin,b.timeend,b.comego,b.state,
	d.documentnumber,d.description as documentdescription,d.reference,d.street as documentstreet,
	p.text,
	pr.number,pr.customername,pr.description as projectdescription,pr.street as projectstreet
	from booking b
	left join document d on d.document_id=b.document_id
	left join position p on p.position_id=b.position_id
	left join project pr on pr.project_id=b.project_id
	where b.client_id=?
	and (b.referencedatebegin between ? and ? or b.referencedateend between ? and ?)
	order by b.timebegin
