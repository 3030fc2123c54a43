insert into material (number,ean,description,quantityunit,singleuse,client_id,isonline,internalquantityunit) values (?,?,?,?,?,?,?,?)
