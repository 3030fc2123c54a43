alter table client add column creation TEXT
