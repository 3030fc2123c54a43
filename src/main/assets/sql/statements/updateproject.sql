update project set customername=?,description=?,street=?,city=?,postcode=?,countrycode=?,begin=?,end=?,isonline=?,customername1=?,customername2=? where number=? and client_id=?
