select location_id,locationtime,latitude,longitude,accuracy,provider from location where uploaded=0 order by locationtime
