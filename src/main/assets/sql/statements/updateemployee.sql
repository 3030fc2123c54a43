update employee set fullname=?,internalnumber=?,isonline=? where searchname=? and client_id=?
