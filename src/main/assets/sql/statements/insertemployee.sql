insert into employee (searchname,fullname,internalnumber,client_id,isonline) values (?,?,?,?,?)
