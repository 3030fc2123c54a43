insert into location (locationtime,latitude,longitude,accuracy,provider,uploaded) values (?,?,?,?,?,?)
