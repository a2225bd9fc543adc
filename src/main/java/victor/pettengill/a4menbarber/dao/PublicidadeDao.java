/*
 * Reads every child of the "publicidade" node once from the realtime database. The children go to
 * the caller's DataHelper as a list of raw maps, with no bean conversion.
 */
package victor.pettengill.a4menbarber.dao;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import victor.pettengill.a4menbarber.interfaces.DataHelper;

public class PublicidadeDao {

    private static PublicidadeDao instance;

    public static PublicidadeDao getInstance(){

        if(instance == null){
            instance = new PublicidadeDao();
        }
        return instance;
    }

    public void buscarPublicidades(final DataHelper helper){
        // A single-value listener fires once and then detaches, so later changes to the node are
        // not reported.
        FirebaseDatabase.getInstance().getReference("publicidade").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.getValue() != null){
                    Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
                    List<HashMap<String, Object>> publicidades = new ArrayList<>();
                    while(iterator.hasNext()){
                        DataSnapshot next = iterator.next();
                        // Children arrive in the order the database returns them, each as its own
                        // key-value map.
                        publicidades.add((HashMap<String, Object>)next.getValue());
                    }
                    helper.dataReceived(publicidades);
                }
                else{
                    // A missing or empty node counts as an error and gets the same message as a
                    // cancelled read, so the caller cannot tell the two apart.
                    helper.dataError("Nenhuma publicidade encontrada");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                helper.dataError("Nenhuma publicidade encontrada");
            }
        });
    }
}
