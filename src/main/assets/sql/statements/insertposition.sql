insert into position (document_id,parent_id,uniquenumber,orderno,identnumber,text,quantityunit,client_id,searchname) values (?,?,?,?,?,?,?,?,?)
