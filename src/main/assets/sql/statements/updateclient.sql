update client set creation=? where client=?
