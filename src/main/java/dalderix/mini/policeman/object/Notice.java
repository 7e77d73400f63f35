package dalderix.mini.policeman.object;

/*
 <NewsPushdown>
     <id>0</id>
     <DataDate>0</DataDate>
     <NoticeCaption>0</NoticeCaption>
     <NoticeInfo>0</NoticeInfo>
     <bptype>0</bptype>
 </NewsPushdown>
 */
public class Notice {
    /**
     * Field names match the element names of the server record shown above.
     */
    public String id;
    public String DataDate;
    public String NoticeCaption;
    public String NoticeInfo;
    public int bptype;
}
