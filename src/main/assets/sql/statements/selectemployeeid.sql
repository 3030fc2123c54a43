select employee_id from employee where searchname=? and client_id=?
