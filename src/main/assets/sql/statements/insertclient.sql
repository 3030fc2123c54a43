insert into client (client,creation) values (?,?)
