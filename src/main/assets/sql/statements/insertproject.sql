insert into project (number,customername,description,street,city,postcode,countrycode,begin,end,client_id,isonline,customername1,customername2) values (?,?,?,?,?,?,?,?,?,?,?,?,?)
