select client from client order by client
