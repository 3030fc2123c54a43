select signature_id,document_id,uuid,filepath,uploaded,textaddition,bookingsummaryfilepath,datetime from signature where uploaded=? and datetime<?
